package app.event;

/**
 * Posted when the host screen resumes, so pages re-read state that may have changed meanwhile
 * (the lock page re-reads the orientation).
 */
public class HostResumeEvent {
}
