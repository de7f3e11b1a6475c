/*
 * Joins a resource catalog with a file resource factory, returning resources as objects.
 */
package app.listing;

import java.util.List;

import app.resource4.FileResourceFactory;
import app.resource4.ResourceCatalog;

public interface ObjectListSource extends ResourceCatalog, FileResourceFactory {

    @Override
    List<Object> getResources();
}
