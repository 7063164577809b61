package app.album;
public class GroupSelection {
}
