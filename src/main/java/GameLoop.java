/**
 * Starts a thread in the constructor that calls client.flush about every 100 ms until stop clears
 * the thread field or flush returns false; exceptions are swallowed.
 */
final class GameLoop
	implements Runnable
{
	private final NetworkClient client;
	private Thread		thread;
	
	public GameLoop(NetworkClient client)
	{
		this.client = client;
		thread = new Thread(this);
		
		thread.start();
	}
	
	public final void stop()
	{
		thread = null;
	}
	
	public final void run()
	{
		Thread current = Thread.currentThread();
		while (current == thread)
		{
			try
			{
				if (client.flush() == false) {
					thread = null;
				}
				synchronized (this)
				{
					wait(100);
				}
				Thread.yield();
			}
			catch (Exception e)
			{
				e.getMessage();
			}
		}
	}
}
