package app.album;
public class LoadingHelper {
}
