/* Test program for the stand-in engine: sleeps long enough to be stopped while running. */
int main()
{
	int before = 1;
	sleep(600);
	int after = 2;
	return 0;
}
