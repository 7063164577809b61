package app.event;

/**
 * Posted to rotate the image shown in the preview screen by angle degrees.
 */
public class ImageRotateEvent {
    public final int angle;

    public ImageRotateEvent(int angle) {
        this.angle = angle;
    }
}
