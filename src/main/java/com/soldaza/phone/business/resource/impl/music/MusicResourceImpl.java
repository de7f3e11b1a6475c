package com.soldaza.phone.business.resource.impl.music;

import app.resource.media.MediaResourceItem;
import app.resource.media.MediaResourceTree;
import factory.ListResourceCatalog;

/**
 * The catalog of music resources.
 */
public class MusicResourceImpl extends ListResourceCatalog<MediaResourceItem> implements MediaResourceTree {
}
