package network;

public class RetrofitClient<T> {
}
