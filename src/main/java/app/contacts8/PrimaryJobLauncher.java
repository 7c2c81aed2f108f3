/*
 * Suspend block that restarts the contacts search for a query string. It stops the view model's
 * current contactsJob if one is stored, clears the field, then launches a ContactsFetcher for the
 * new query on the IO dispatcher in the view model's scope and stores the returned job back in
 * contactsJob. Because each run replaces the stored job, only the most recently launched fetch
 * stays referenced by the view model.
 */
package app.contacts8;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Job;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineStart;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;
import androidx.lifecycle.ViewModelKt;

public final class PrimaryJobLauncher extends SuspendLambda implements Function2<Object, Object, Object>

{
	public Object query;
	public final PhoneContactsViewModel viewModel;

	public PrimaryJobLauncher(PhoneContactsViewModel viewModel, Continuation continuation)
	{
		super(2,continuation);
		this.viewModel = viewModel;
	}

	@Override
	public final Continuation create(Object obj, Continuation continuation)
	{
		PrimaryJobLauncher launcher = new PrimaryJobLauncher(viewModel, continuation);
		// The query is kept on the new instance so invokeSuspend can read it back as a String.
		launcher.query = obj;
		return launcher;
	}

	@Override
	public final Object invoke(Object obj, Object obj2)
	{
		PrimaryJobLauncher launcher = (PrimaryJobLauncher) create((String) obj, (Continuation) obj2);
		Unit unit = Unit.INSTANCE;
		// invoke runs the body immediately; it returns Unit and ignores whatever invokeSuspend
		// returns.
		launcher.invokeSuspend(unit);
		return unit;
	}

	@Override
	public final Object invokeSuspend(Object result)
	{
		CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure(result);
		String query = (String) this.query;
		final PhoneContactsViewModel phoneContactsViewModel = viewModel;
		Job job = phoneContactsViewModel.contactsJob;
		// cancel the previous search before starting a new one
		if (job != null)
		{
			if (job.a())
			{
				job.c(null);
			}
			phoneContactsViewModel.contactsJob =null;
		}
		phoneContactsViewModel.contactsJob = BuildersKt.launch(ViewModelKt.getViewModelScope(phoneContactsViewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new ContactsFetcher(phoneContactsViewModel,query,null));
		return Unit.INSTANCE;
	}
}
