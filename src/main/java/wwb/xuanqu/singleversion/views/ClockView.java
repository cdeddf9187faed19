package wwb.xuanqu.singleversion.views;

// Only declared as a field in QudiaoView; nothing is drawn with it.
public class ClockView {
}
