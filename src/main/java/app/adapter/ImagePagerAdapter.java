package app.adapter;
public class ImagePagerAdapter {
}
