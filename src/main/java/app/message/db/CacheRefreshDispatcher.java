/*
 * Passes the callback argument to one of five fetch*Relation loaders on an
 * AccountAvailabilityCallback, chosen by type, and returns Unit.
 */
package app.message.db;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class CacheRefreshDispatcher implements Function1<Object, Unit> {
  public final AccountAvailabilityCallback owner;
  public final int type;

  /**
   * The type is fixed at construction, so each instance always calls the same loader.
   */
  public CacheRefreshDispatcher(AccountAvailabilityCallback owner, int type) {
    this.type = type;
    this.owner = owner;
  }

  @Override
  public final Unit invoke(Object obj) {
    // Type 3 expects an ArrayMap. Types 0 to 2 and every other value expect a LongSparseArray, and unknown types
    // go to fetchFifthRelation.
    switch (this.type) {
      default:
        this.owner.fetchFifthRelation((androidx.collection.LongSparseArray) obj);
        break;
      case 3:
        this.owner.fetchFourthRelation((androidx.collection.ArrayMap) obj);
        break;
      case 2:
        this.owner.fetchThirdRelation((androidx.collection.LongSparseArray) obj);
        break;
      case 1:
        this.owner.fetchSecondRelation((androidx.collection.LongSparseArray) obj);
        break;
      case 0:
        this.owner.fetchFirstRelation((androidx.collection.LongSparseArray) obj);
        break;
    }
    return Unit.INSTANCE;
  }
}
