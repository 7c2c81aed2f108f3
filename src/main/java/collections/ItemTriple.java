/*
 * Value holder for two route keys and a counter, with null-tolerant equality over all three
 * fields.
 */
package collections;

import app.route.Counter;
import app.route.RouteKey;

import java.util.Objects;

public final class ItemTriple {
  public final RouteKey first;
  public final RouteKey second;
  public final Counter count;

  public ItemTriple(RouteKey k,
                               RouteKey v,
                               Counter count) {
    first = k;
    second = v;
    this.count = count;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ItemTriple)) {
      return false;
    }
    ItemTriple other = (ItemTriple) obj;
    return Objects.equals(first, other.first)
            && Objects.equals(second, other.second)
            && Objects.equals(count, other.count);
  }

  @Override
  public int hashCode() {
    // XOR of the three hashes: swapping first and second gives the same hash while equals still
    // tells them apart, and when first and second hash alike they cancel out, leaving only the
    // count's hash.
    return Objects.hashCode(first)
            ^ Objects.hashCode(second)
            ^ Objects.hashCode(count);
  }

  @Override
  public String toString() {
    // Prints count.value rather than the counter itself, or "null" when there is no counter.
    return "[ "
            + first
            + " , "
            + second
            + " : "
            + (count == null ? "null" : count.value)
            + " ]";
  }
}
