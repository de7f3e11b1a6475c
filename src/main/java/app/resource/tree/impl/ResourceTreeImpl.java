package app.resource.tree.impl;

public class ResourceTreeImpl {
}
