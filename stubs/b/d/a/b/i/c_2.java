// Stand-in for the Firebase task completion listener.
package b.d.a.b.i;

public interface c_2<T> {
    void onComplete(h<T> task);
}
