package material;

public class MaterialPackageViewHolder {
}
