package stock;

public class StockVideoCatalog {
}
