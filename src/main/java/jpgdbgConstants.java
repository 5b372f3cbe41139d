/**
 * Process/thread model cases of the custom windows; the values of jpgdbgComponent's MODEL_*.
 */
class jpgdbgConstants
{
	static final int CNTR_MULTI_PROC = 2;
	static final int CNTR_MULTI_THRD = 4;
	/**
	 * The two flags together: 2 | 4 = 6.
	 */
	static final int CNTR_MULTI_PROC_THRD = 6;
}
