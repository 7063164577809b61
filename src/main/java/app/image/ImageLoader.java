package app.image;
public class ImageLoader {
}
