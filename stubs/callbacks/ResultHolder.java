// Stand-in for Play services' result holder: receives the result of a call.
package callbacks;

public interface ResultHolder {
    void setResult(Object result);
}
