/*
 * Continuation object for TemplateCollector.processTemplates, with fields for a category list, an
 * index, the current category, owner, items and callback that persist across suspension. On
 * resumption, invokeSuspend records the result, sets label's top bit and re-enters
 * processTemplates with null and this object.
 */
package app.process3;

import java.util.ArrayList;
import java.util.List;

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class TemplateCategoryContinuation extends ContinuationImpl {
    public STWTemplateCategory category;
    public ArrayList categories;
    public int index;
    public Object result;
    public int label;
    public final TemplateCollector collector;
    public TemplatesListViewModel owner;
    public List items;
    public Function1 callback;

    public TemplateCategoryContinuation(TemplateCollector collector, Continuation completion) {
        super(completion);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return collector.processTemplates(null, this);
    }
}
