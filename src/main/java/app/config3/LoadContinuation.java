/*
 * Saved call state for the suspend method PageFetcherSource_ktx.load. On resume, invokeSuspend
 * stores the incoming value in result, sets label's top bit and calls load again with itself, so
 * the method carries on from the step label records.
 */
package app.config3;

import app.config3.PageFetcherSource;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
	public int label;
	public final PageFetcherSource_ktx owner;
	public int pageIndex;
	public PageFetcherSource loader;
	public Object result;

	public LoadContinuation(PageFetcherSource_ktx loadAdapter, Continuation continuation) {
		super(continuation);
		this.owner = loadAdapter;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		this.label |= Integer.MIN_VALUE;
		return this.owner.load(null, this);
	}
}
