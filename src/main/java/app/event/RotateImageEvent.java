package app.event;

/**
 * Posted to rotate the image shown in the in-page preview by degrees.
 */
public class RotateImageEvent {
    public final int degrees;

    public RotateImageEvent(int degrees) {
        this.degrees = degrees;
    }
}
