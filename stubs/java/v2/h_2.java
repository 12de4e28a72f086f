// Stand-in for Google Play services' Task: one that has already completed successfully with its
// result, so c(listener) calls the listener at once.
package v2;

public class h_2<T> {

    private final T result;

    public h_2(T result) {
        this.result = result;
    }

    public h_2<T> c(c_2<T> listener) {
        listener.a(this);
        return this;
    }

    public boolean o() {
        return true;
    }

    public Exception j() {
        return null;
    }

    public T k() {
        return result;
    }
}
