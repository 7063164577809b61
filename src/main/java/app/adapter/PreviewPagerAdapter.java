package app.adapter;
public class PreviewPagerAdapter {
}
