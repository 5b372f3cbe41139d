/**
 * The fixed set of two commands, suspend and resume.
 */
public enum MessengerCmd
{
	SUSPEND,
	RESUME
}
