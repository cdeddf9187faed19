package wwb.xuanqu.singleversion.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.activity.PrivacyPolicy;

/**
 * 设置页：昵称、主题颜色和隐私政策
 */
public class FavoritesFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        final SharedPreferences sp = requireContext().getSharedPreferences("user", Context.MODE_PRIVATE);

        // Uploads of scores and results are skipped while no nickname is saved.
        final EditText nickname = view.findViewById(R.id.nickname);
        nickname.setText(sp.getString("nickname", ""));
        Button saveNickname = view.findViewById(R.id.saveNickname);
        saveNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nickname.getText().toString().trim();
                if (name.equals("")) {
                    Toast.makeText(getContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                sp.edit().putString("nickname", name).apply();
                Toast.makeText(getContext(), "昵称已保存", Toast.LENGTH_SHORT).show();
            }
        });

        // The saved choice is checked before the listener is set, so showing it does not recreate
        // the activity.
        RadioGroup themeGroup = view.findViewById(R.id.themeGroup);
        if (sp.getInt("themeColor", R.style.AppTheme) == R.style.AppTheme) {
            themeGroup.check(R.id.themeRed);
        } else {
            themeGroup.check(R.id.themeGreen);
        }
        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int themeColor = checkedId == R.id.themeGreen ? R.style.AppThemeGreen : R.style.AppTheme;
                sp.edit().putInt("themeColor", themeColor).apply();
                requireActivity().recreate();
            }
        });

        view.findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PrivacyPolicy.class));
            }
        });
        return view;
    }
}
