// Stand-in for Play services' status-exception mapper (marker; only null is passed).
package callbacks;

public interface ExceptionMapper {
}
