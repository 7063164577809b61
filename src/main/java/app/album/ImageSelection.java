package app.album;
public class ImageSelection {
}
