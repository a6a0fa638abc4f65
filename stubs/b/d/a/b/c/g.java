// Stand-in for the security-provider installer's checked failure "provider cannot be installed".
package b.d.a.b.c;

public class g extends Exception {
    public g(String message) {
        super(message);
    }
}
