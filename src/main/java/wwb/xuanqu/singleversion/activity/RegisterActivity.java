package wwb.xuanqu.singleversion.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import org.json.JSONException;

import java.util.List;

import wwb.xuanqu.singleversion.R;

/**
 * 会员状态：登录后查询已购买的商品并显示是否已开通会员。只显示，不保存任何结果。
 */
public class RegisterActivity extends BaseActivity {
    private TextView registerState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemedContentView(R.layout.activity_register);

        registerState = findViewById(R.id.registerState);

        // Purchases belong to the signed-in user, so an anonymous sign-in comes first when there is
        // no user yet.
        AGConnectUser agcUser = AGConnectAuth.getInstance().getCurrentUser();
        if (agcUser != null) {
            obtainOwnedPurchases();
        } else {
            AGConnectAuth.getInstance().signInAnonymously()
                    .addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                        @Override
                        public void onSuccess(SignInResult signInResult) {
                            obtainOwnedPurchases();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            registerState.setText("获取登录信息失败");
                        }
                    });
        }
    }

    /**
     * A member is anyone holding a purchase whose state is 0 (purchased).
     */
    private void obtainOwnedPurchases() {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(1);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(this).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                boolean isMember = false;
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    List<String> dataList = result.getInAppPurchaseDataList();
                    for (int i = 0; i < dataList.size(); i++) {
                        try {
                            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(dataList.get(i));
                            if (inAppPurchaseData.getPurchaseState() == 0) {
                                isMember = true;
                            }
                        } catch (JSONException e) {
                            // An unreadable entry counts as no purchase.
                        }
                    }
                }
                registerState.setText(isMember ? "已开通会员" : "未开通会员");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                registerState.setText("获取购买信息失败");
            }
        });
    }

}
