/*
 * Runs a manual test against the first energy module found through XJNDI, acting as the module's
 * remote result callback. main sets the naming properties, creates and exports one tester, and
 * start finds the module and hands it to runTest. runTest sends last-value, archive, journal and
 * unknown-group requests one after another. Each callback prints what arrives and releases one
 * permit on a shared semaphore, so runTest waits after each request until some callback fires or
 * the timeout passes.
 */
package ru.g4.energy;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import ru.g4.energy.desc.IRequest;
import ru.g4.energy.wrapper.IArchiveResult;
import ru.g4.energy.wrapper.ICommandResult;
import ru.g4.jrde.tag.Tag;
import ru.g4.xjndi.RMIProxy;
import ru.g4.xjndi.XJNDI;
import ru.g4.xjndi.XRemote;

public class TestOuterCallback extends UnicastRemoteObject implements IOuterRequestCallback{
	/**
	 * Seconds runTest waits for a callback after each request; the tryAcquire result is not
	 * checked, so on timeout the next request simply follows.
	 */
	private static final int timeout_period = 120;
	private static final long serialVersionUID = -6868248917716923752L;
	/**
	 * Starts with zero permits, so a wait only succeeds after a callback releases one. A callback
	 * that arrives after its wait has expired leaves a permit behind, and the next wait then
	 * passes at once.
	 */
	private Semaphore semaphore = new Semaphore(0);
	
	/**
	 * The implicit UnicastRemoteObject constructor exports this object, which lets the module call
	 * the on*Result methods remotely; a failed export surfaces as RemoteException.
	 */
	public TestOuterCallback() throws RemoteException{
		
	}

	@Override
	public void onArchiveResult(IRequest request, IArchiveResult result, List<Tag> requestTags) {
		System.out.println("onArchiveResult result = " + result + "  tags = " + requestTags);
		semaphore.release();
	}

	@Override
	public void onExceptionResult(IRequest request, Throwable ex) {
		System.out.println("onExceptionResult - " + ex.toString());
		semaphore.release();
	}

	@Override
	public void onLastValuesResult(IRequest request, ICommandResult result, List<Tag> requestTags) {
		System.out.println("onLastValuesResult result = " + result + "  tags = " + requestTags);
		semaphore.release();
	}

	@Override
	public void onWriteParameterResult(ICommandResult result, Tag tag) {
		System.out.println("onWriteParameterResult tag = " + tag);
		semaphore.release();
	}
	
	public void start(){
		// Keys are the URLs of the bound remotes. Only the first key in the map's iteration order
		// is tested, and with an empty map start returns without sending any request.
		Map<String, XRemote> list = XJNDI.getInstance().list(IEnergyModule.ENERGY_MODULE_EXTERNAL_SUFFIX);
		System.out.println("Получено " + list.size() + " ссылок");
		if(list.size() > 0){
			String url = list.keySet().iterator().next();
			XRemote remote = list.get(url);
			// The module is called through the proxy created for its URL, and that proxy is cast
			// to IEnergyModule.
			remote = RMIProxy.getInstance().createProxy(url, remote);
			IEnergyModule enModule = (IEnergyModule) remote;

			try {
				runTest(enModule);
			} catch (InterruptedException e) {
				e.printStackTrace(System.out);
			}
		}
	}

	private void runTest(IEnergyModule enModule) throws InterruptedException{
		System.out.println("enModule.class = " + enModule.getClass());

		System.out.println(" ----- запрос последних значений ------");
		try {
			// Passing this as the listener routes the asynchronous answer to the callbacks above,
			// which release the semaphore awaited below.
			enModule.requestLastValues("CRP447.CURR", this);
		} catch (RemoteException e) {
			System.out.println("remote");
			e.printStackTrace(System.out);
		} catch (EEnergyNodeException e) {
			System.out.println("energy");
			e.printStackTrace(System.out);
		}
		semaphore.tryAcquire(timeout_period, TimeUnit.SECONDS);

		System.out.println(" ----- запрос архива ------");
		try {
			final long startDate = 1236848400000L;
			final long endDate = 1236862800000L;

			// Start and end dates are millisecond timestamps giving the archive range.
			enModule.requestArchive("CRP447.COM", startDate, endDate, this);
		} catch (RemoteException e) {
			System.out.println("remote");
			e.printStackTrace(System.out);
		} catch (EEnergyNodeException e) {
			System.out.println("energy");
			e.printStackTrace(System.out);
		}
		semaphore.tryAcquire(timeout_period, TimeUnit.SECONDS);

		System.out.println(" ----- запрос архива по группе посл зн-ий ------");
		try {
			final long startDate = 1236848400000L;
			final long endDate = 1236862800000L;

			enModule.requestArchive("CRP447.CURR", startDate, endDate, this);
		} catch (RemoteException e) {
			System.out.println("remote");
			e.printStackTrace(System.out);
		} catch (EEnergyNodeException e) {
			System.out.println("energy");
			e.printStackTrace(System.out);
		}
		semaphore.tryAcquire(timeout_period, TimeUnit.SECONDS);
		
		System.out.println(" ----- запрос журналов ------");
		try {
			final long startDate = 1236762000000L;
			// The range ends at the current time, so it covers more with each run.
			final long endDate = System.currentTimeMillis();

			enModule.requestArchive("CRP447.JR", startDate, endDate, this);
		} catch (RemoteException e) {
			System.out.println("remote");
			e.printStackTrace(System.out);
		} catch (EEnergyNodeException e) {
			System.out.println("energy");
			e.printStackTrace(System.out);
		}
		semaphore.tryAcquire(timeout_period, TimeUnit.SECONDS);
		
		System.out.println(" ----- запрос журналов 2 ------");		
		try {
			final long startDate = 1239937200000L;
			final long endDate = System.currentTimeMillis();

			enModule.requestArchive("CRP500.JR", startDate, endDate, this);
		} catch (RemoteException e) {
			System.out.println("remote");
			e.printStackTrace(System.out);
		} catch (EEnergyNodeException e) {
			System.out.println("energy");
			e.printStackTrace(System.out);
		}
		semaphore.tryAcquire(timeout_period, TimeUnit.SECONDS);
		
		System.out.println(" ----- запрос по несуществующей группе ------");
		try {
			final long startDate = 1236848400000L;
			final long endDate = 1236928636000L;

			// The outcome may come back as an exception thrown here or through onExceptionResult;
			// no wait follows this request.
			enModule.requestArchive("undefined", startDate, endDate, this);
		} catch (RemoteException e) {
			System.out.println("remote");
			e.printStackTrace(System.out);
		} catch (EEnergyNodeException e) {
			System.out.println("energy");
			e.printStackTrace(System.out);
		}
	}
	
	public static void main(String[] args) {
		// These properties are set before the first XJNDI.getInstance call in main.
		System.getProperties().put("ru.g4.xjndi.java.naming.factory.initial", "ru.rtec.naming.interfaces.NamingContextFactory");
		System.getProperties().put("ru.g4.xjndi.java.naming.factory.url.pkgs", "ru.rtec.naming");
		// Keeps a value already given as a system property and falls back to the default
		// otherwise.
		System.getProperties().put("ru.g4.xjndi.java.naming.provider.url.list.write", System.getProperty("ru.g4.xjndi.java.naming.provider.url.list.write", "10.18.32.38:1099"));

		System.getProperties().put("ru.g4.xjndi.node.name", "test.en");
		System.getProperties().put("snd.client.status.local", "false");

		XJNDI.getInstance().unbind("");
		try {
			TestOuterCallback tester = new TestOuterCallback();
			tester.start();
			// With force set to true, the object is unexported even if calls are in progress; an
			// exported object keeps the RMI runtime, and so the JVM, running.
			UnicastRemoteObject.unexportObject(tester, true);

			XJNDI.getInstance().shutdown();
		} catch (RemoteException e) {
			e.printStackTrace(System.out);
		}
	}
}
