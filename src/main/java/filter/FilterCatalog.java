package filter;

public class FilterCatalog {
}
