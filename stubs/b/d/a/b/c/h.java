// Stand-in for the security-provider installer's checked failure "provider needs a repair first".
package b.d.a.b.c;

public class h extends Exception {
    public h(String message) {
        super(message);
    }
}
