package c7;

public interface TemplateProvider {
}
