/*
 * Contract for a cached item with a settable path, a name and a tag, whose size and readiness are
 * queried against a c_2 value.
 */
package app.download;

import com.bykv.vk.openvk.component.video.api.c.c_2;

public interface CacheTask {
  void setPath(String path);

  String getPath();

  String getName();

  String getTag();

  long getSize(c_2 preloader);

  boolean isReady(c_2 preloader);

  void release();
}
