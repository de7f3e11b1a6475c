package market;

public class MarketSelectionInfo {
}
