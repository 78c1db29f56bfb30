package ellax.bookmanager;

/**
 * Posted on EventBus while a book downloads, installs or is removed. eventType: -5 progress,
 * -6 downloaded (100 %), -7 unzipping, -2 installed (with success), -4 paused, -1 failed,
 * -8 removed, -12 stopped because the device has too little free space.
 */
public class BookEvent {
    public int eventType;
    public String bookCode;
    public int progress;
    public boolean success;

    public boolean noEnoughSpace() {
        return eventType == -12;
    }
}
