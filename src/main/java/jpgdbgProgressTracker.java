import javax.swing.SwingWorker;

//The progress tracker maps the 4 different stages of loading a program
//into percentages which can be rendered by the progress bar
public class jpgdbgProgressTracker extends SwingWorker<String, String>
{
    // volatile: set on the loading thread, read by the worker loop
    private volatile int loadLocationDone = 0;
    private volatile int loadLinesDone = 0;
    private volatile int loadFilesDone = 0;
    private volatile int loadRegsinfoDone = 0; 
    /**
     * This array is built with copies of the four starting zeros and only its length is used
     * afterward; it does not follow later changes.
     */
    private int[] initialLoadMilestones = new int[]{loadLocationDone, loadLinesDone, loadFilesDone, loadRegsinfoDone};

    private int totalWorkLoad = initialLoadMilestones.length; //Indication the total work for loading the program    
    private int completedWorkLoad = 0;
    
    //These variables are used to make in better fill in the progres bar
    private int curPercentage = 0;
    private boolean madeProgress = false;

    @Override
    public String doInBackground() throws Exception {
        setProgress(0);
        
        
        // The loop only ends when the percentage reaches 100, which needs all four stages set to
        // 1.
        while (getProgress() < 100)
        {        	                
            // Also called when progress has not changed, so the bar keeps creeping forward up to
            // each stage limit.
            setProgress(Math.min(getPercentage(), 100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return "done";
    }

    @Override
    public void done()
    {   
    	jpgdbg.initialLoadDone = true;
    	jpgdbg.infoPanel.hideLoadProgressBar();
    }

    //Calculate the current percentage of work done
    public int getPercentage()
    {
    	completedWorkLoad = loadLocationDone + loadFilesDone + 
			loadRegsinfoDone + loadLinesDone;
    	
    	// With totalWorkLoad 4 and 2 stages done, this is 200 / 4 = 50; integer division happens
    	// before Math.round.
    	int newPercentage = Math.round(100 * completedWorkLoad / totalWorkLoad);
    	
    	// Jumps the creeping value to the real stage percentage once after any stage reports
    	// progress.
    	if (madeProgress)
    	{
    		curPercentage = newPercentage;
    		madeProgress = false;
    	}
    	
    	// Each stage count creeps at most up to the next stage limit, and the last stops at 99 so
    	// only real completion reaches 100.
    	switch (completedWorkLoad)
    	{
		case 0:
			curPercentage = Math.min(curPercentage + 1, 25);
			break;
		case 1:
			curPercentage = Math.min(curPercentage + 1, 50);
			break;
		case 2:
			 curPercentage = Math.min(curPercentage + 1, 75);
			break;
		case 3:
			curPercentage = Math.min(curPercentage + 1, 99);
			break;
		}
    	
    	// Never shows less than the real stage percentage.
    	return Math.max(curPercentage, newPercentage);
    }

    // ----------------------------Accessors ---------------------------------
    public int getLoadLocation()        {return loadLocationDone;}    
    public int getLoadFiles()        {return loadFilesDone;}
    public int getLoadRegsinfo() {return loadRegsinfoDone;}
    public int getLoadLines() {return loadLinesDone;}
    
    //---------------------------- Mutators ------------------------------------
    //Set any of the pieces of work being tracked
    public void setLoadLocation(int location)
    {
    	// These fields are written from the loading side and read from the worker thread with no
    	// synchronization, so updates may show up late.
    	loadLocationDone = location;
    	if (loadLocationDone > 0)
    	{
    		madeProgress = true;
    	}
    }
    
    public void setLoadFiles(int location)
    {
    	loadFilesDone = location;
    	if (loadFilesDone > 0)
    	{
    		madeProgress = true;
    	}
    }
    
    public void setLoadRegsinfo(int location)
    {
    	loadRegsinfoDone = location;
    	if (loadRegsinfoDone > 0)
    	{
    		madeProgress = true;
    	}
    }
    
    public void setLoadLines(int location)
    {
    	loadLinesDone = location;
    	if (loadLinesDone > 0)
    	{
    		madeProgress = true;
    	}
    }
}
