package app.contacts8;

import Cn.Dispatchers;
import Cn.E_2;
import Cn.Job;

import Xl.Unit;

import androidx.lifecycle.v0_2;

import bm.Continuation;

import cm.CoroutineSingletons;

import com.google.crypto.tink.shaded.protobuf.o0_2;

import dm.SuspendLambda;

import lm.Function2;

/**
 * Takes a query string and restarts the view model's contacts search job for it.
 */
public final class PrimaryJobLauncher extends SuspendLambda implements Function2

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
		launcher.query = obj;
		return launcher;
	}

	@Override
	public final Object invoke(Object obj, Object obj2)
	{
		// Runs the body at once and returns Unit; the body never suspends.
		PrimaryJobLauncher launcher = (PrimaryJobLauncher) create((String) obj, (Continuation) obj2);
		Unit unit = Unit.INSTANCE;
		launcher.invokeSuspend(unit);
		return unit;
	}

	@Override
	public final Object invokeSuspend(Object result)
	{
		CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
		o0_2.A(result);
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
		// The new job is stored so the next query can cancel it.
		phoneContactsViewModel.contactsJob = E_2.u(v0_2.n(phoneContactsViewModel),Dispatchers.b,null,new ContactsFetcher(phoneContactsViewModel,query,null),2);
		return Unit.INSTANCE;
	}
}
