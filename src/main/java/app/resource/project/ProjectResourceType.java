package app.resource.project;

public class ProjectResourceType {
}
