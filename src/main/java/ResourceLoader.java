/*
 * Singleton background loader whose constructor starts a worker thread running run. Parts added to
 * items are loaded one per pass, with a 200 ms wait between passes, so load runs on the worker
 * rather than on the caller. releaseItem counts down a part's users and removes the part once the
 * last user releases it; stop ends the loop.
 */
import java.util.Vector;

public final class ResourceLoader implements Runnable
{
  private static ResourceLoader instance = null;
  private Thread worker;
  /**
   * AvatarPart list shared between callers and the worker thread; every part needs a non-null id,
   * because the searches call getId().equals.
   */
  private Vector items;
  private Vector pending;

  public ResourceLoader()
  {
    if (this.worker == null) {
      this.items = new Vector(10, 1);
      this.pending = new Vector(10, 1);
      this.worker = new Thread(this);
      this.worker.start();
    }
  }

  public final void stop() {
    this.worker = null;
  }

  public static ResourceLoader getInstance() {
    if (instance == null)
      instance = new ResourceLoader();
    return instance;
  }

  public final void addItem(AvatarPart part)
  {
    // Inserting at the front makes the worker load the newest unloaded part first.
    this.items.insertElementAt(part, 0);
  }

  /**
   * Linear search that returns the first part whose id equals the given one, or null.
   */
  public final AvatarPart findItem(String id) {
    AvatarPart result = null;
    for (int i = 0; i < this.items.size(); i++) {
      AvatarPart candidate;
      if ((candidate = (AvatarPart)this.items.elementAt(i)).getId().equals(id)) {
        result = candidate;
        break;
      }
    }
    return result;
  }

  /**
   * Acts only when a part with the same id is listed. Example: refCount 2 drops to 1 and the part
   * stays; the next release removes it.
   */
  public final void releaseItem(AvatarPart part)
  {
    if (part != null){
      if(containsItem(part.getId()))
      if (part.refCount > 1) {
        part.refCount -= 1;
        new StringBuffer().append("minus").append(part.getId()).toString();
      }
      else{
        new StringBuffer().append("del").append(part.getId()).toString();
      try{this.items.removeElement(part);
      }catch(Exception e){
        }
    }
    
  }}

  public final boolean containsItem(String id)
  {
	  boolean flag=true;
	  if(findItem(id) == null) flag=false;
    return flag;
  }

  /**
   * Removes parts whose id matches and returns the last one removed, or null.
   */
  public final AvatarPart removeItem(String id)
  {
    AvatarPart result = null;
    for (int i = 0; i < this.items.size(); i++) {
      AvatarPart candidate;
      if ((candidate = (AvatarPart)this.items.elementAt(i)).getId().equals(id)) {
        result = candidate;
        this.items.removeElement(candidate);
       }
    }
    return result;
  }

  public final void clear()
  {
    this.items.removeAllElements();
  }

  public final void clearPending() {
    this.pending.removeAllElements(); } 
  
  public final void run()
  {
    Thread current = Thread.currentThread();
    // After stop sets worker to null, the loop ends once the current pass is done.
    while (current == this.worker)
      try {
        if (this.items.size() != 0) {
          // Loads at most one part per pass, then breaks, so one slow load cannot hold the loop
          // for several parts.
          for (int i = 0; i < this.items.size(); i++) {
            AvatarPart part;
            if (!((part = (AvatarPart)this.items.elementAt(i)).isLoaded())) {
              part.load();
              break;
            }}}
        
        synchronized (this) {
          // Exceptions from load or wait are caught, so the loop keeps running.
          wait(200L);
        }
        Thread.yield();
      } catch (Exception e) {
      }
  }
}
