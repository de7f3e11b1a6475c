package app.media.impl;

public class MediaRootImpl {
}
