/*
 * Forwards the callback argument to one of eleven fetch*Relation loaders on a ConversationDao,
 * chosen by metadataMask12. Modes 0 and 4 cast the argument to an ArrayMap, and every other mode
 * casts it to a LongSparseArray. Any value outside 0 to 9 goes to fetchEleventhRelation. A map of
 * the wrong kind fails with ClassCastException before the DAO is called.
 */
package app.message.db;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class CacheCallbackDispatcher implements Function1<Object, Unit> {
  public final int metadataMask12;
  public final ConversationDao speedListener;

  public CacheCallbackDispatcher(ConversationDao speedListener, int metadataMask12) {
    this.metadataMask12 = metadataMask12;
    this.speedListener = speedListener;
  }

  @Override
  public final Unit invoke(Object obj) {
    // Example: a mode of 4 calls fetchFifthRelation with an ArrayMap, and a mode of 12 falls to
    // the default fetchEleventhRelation.
    switch (this.metadataMask12) {
      default:
        speedListener.fetchEleventhRelation((androidx.collection.LongSparseArray) obj);
        break;
      case 9:
        speedListener.fetchTenthRelation((androidx.collection.LongSparseArray) obj);
        break;
      case 8:
        speedListener.fetchNinthRelation((androidx.collection.LongSparseArray) obj);
        break;
      case 7:
        speedListener.fetchEighthRelation((androidx.collection.LongSparseArray) obj);
        break;
      case 6:
        speedListener.fetchSeventhRelation((androidx.collection.LongSparseArray) obj);
        break;
      case 5:
        speedListener.fetchSixthRelation((androidx.collection.LongSparseArray) obj);
        break;
      case 4:
        speedListener.fetchFifthRelation((androidx.collection.ArrayMap) obj);
        break;
      case 3:
        speedListener.fetchFourthRelation((androidx.collection.LongSparseArray) obj);
        break;
      case 2:
        speedListener.fetchThirdRelation((androidx.collection.LongSparseArray) obj);
        break;
      case 1:
        speedListener.fetchSecondRelation((androidx.collection.LongSparseArray) obj);
        break;
      case 0:
        speedListener.fetchFirstRelation((androidx.collection.ArrayMap) obj);
        break;
    }
    return Unit.INSTANCE;
  }
}
