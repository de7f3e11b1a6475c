package marketdb;

public class MarketSelectionEntity {
}
