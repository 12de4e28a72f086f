// Stand-in for Google Play services' OnCompleteListener.
package v2;

public interface c_2<T> {
    void a(h_2<T> task);
}
