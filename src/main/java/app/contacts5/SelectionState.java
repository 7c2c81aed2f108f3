package app.contacts5;

import coroutines.CoroutineJob;

import java.util.List;

public final class SelectionState extends ContactActionsViewModel {
  public CoroutineJob anchor;
  
  public CoroutineJob cursor;
  
  /**
   * Starts empty rather than null.
   */
  public List selected = (List)kotlin.collections.CollectionsKt.emptyList();
}
