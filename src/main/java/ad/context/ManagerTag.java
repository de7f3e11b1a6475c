package ad.context;

//Marker interface
public interface ManagerTag {
}
