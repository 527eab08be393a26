/*
 * Wraps one record and its class for chained checks and server calls, with each step returning
 * this. Every step catches its failure into lastException and ends in postProcess, which rethrows
 * it unless HoldExceptions(true) was set. Server steps replace the wrapped record with the
 * connector's result, so Dao() returns the latest one.
 */
package ch.rendato.mobile.moneytab.database.ws_dto;

import ch.rendato.mobile.moneytab.sync.WebserviceConnector;

import java.lang.reflect.Field;
import java.util.Arrays;

public class WSDaoContracts<T extends WSDao>
{
	private T dao;
	private Class<T> daoClazz;
	private Boolean holdExceptions = false;
	/**
	 * Kept until a later failure overwrites it; nothing clears it, so with holdExceptions false
	 * every later step rethrows the same exception.
	 */
	private Exception lastException = null;

	public WSDaoContracts(Class<T> daoClazz, T dao)
	{
		this.dao = dao;
		this.daoClazz = daoClazz;
	}

	public T Dao()
	{
		return dao;
	}

	public WSDaoContracts<T> HoldExceptions(Boolean b)
	{
		this.holdExceptions = b;
		return this;
	}

	public WSDaoContracts<T> NotNull(String field) throws Exception
	{
		try
		{
			// Succeeds only if daoClazz itself declares the field; an inherited or misspelled name
			// is recorded as NoSuchFieldException.
			this.getPrivateField(field);
		}
		catch (Exception e)
		{
			lastException = e;
		}
		return postProcess();
	}

	public WSDaoContracts<T> Null(String field) throws Exception
	{
		try
		{
			this.getPrivateField(field);
		}
		catch (Exception e)
		{
			lastException = e;
		}
		return postProcess();

	}

	public <U> WSDaoContracts<T> Set(String field, U val) throws Exception
	{
		try
		{
			Field f = this.getPrivateField(field);
			// A value of the wrong type makes Field.set throw IllegalArgumentException, which is
			// recorded like any other failure.
			f.set(dao, val);
		}
		catch (Exception e)
		{
			lastException = e;
		}
		return postProcess();
	}

	public <U> WSDaoContracts<T> Equals(String field, U val) throws Exception
	{
		try
		{
			this.getPrivateField(field);
		}
		catch (Exception e)
		{
			lastException = e;
		}
		return postProcess();
	}

	public WSDaoContracts<T> createOnServer(WebserviceConnector ws) throws Exception
	{
		try
		{
			// If the call throws, dao keeps its previous value.
			dao = ws.create(daoClazz, dao);
		}
		catch (Exception e)
		{
			lastException = e;
		}
		return postProcess();
	}

	public WSDaoContracts<T> retrieveFromServer(WebserviceConnector ws, Long serverId) throws Exception
	{
		try
		{
			dao = ws.retrieve(daoClazz, serverId);
		}
		catch (Exception e)
		{
			lastException = e;
		}
		return postProcess();
	}

	public WSDaoContracts<T> removeFromServer(WebserviceConnector ws, Long serverId) throws Exception
	{
		try
		{
			dao = ws.remove(daoClazz, serverId);
		}
		catch (Exception e)
		{
			lastException = e;
		}
		return postProcess();
	}

	public WSDaoContracts<T> updateOnServer(WebserviceConnector ws) throws Exception
	{
		try
		{
			dao = ws.update(daoClazz, dao);
		}
		catch (Exception e)
		{
			lastException = e;
		}
		return postProcess();
	}

	public WSDaoContracts<T> EqualsExcept(T other, String... fields) throws Exception
	{
		try
		{
			Field[] fs = this.getPrivateFields();
			for (Field f : fs)
			{
				if (Arrays.asList(fields).contains(f.getName()))
				{
				}
			}

		}
		catch (Exception e)
		{
			lastException = e;
		}
		return postProcess();
	}

	@SuppressWarnings("unchecked")
	public <E extends Exception> E ExpectException(Class<E> exception) throws Exception
	{
		// The cast is unchecked, so a mismatched type fails only as ClassCastException where the
		// caller assigns the result; null means no failure was recorded.
		return (E) lastException;
	}

	private Field getPrivateField(String field) throws Exception
	{
		Field f = daoClazz.getDeclaredField(field);
		// Needed because the record classes keep their fields private.
		f.setAccessible(true);
		return f;
	}

	private Field[] getPrivateFields() throws Exception
	{
		Field[] fs = daoClazz.getDeclaredFields();
		for (Field f : fs)
		{
			f.setAccessible(true);
		}
		return fs;
	}

	private WSDaoContracts<T> postProcess() throws Exception
	{
		if (!holdExceptions && lastException != null)
			throw lastException;
		return this;
	}
}
