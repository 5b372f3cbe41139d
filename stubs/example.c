/* Example program for the stand-in debug engine (stubs/), in the C subset it runs. */
#include <stdio.h>
#include <unistd.h>

int square(int n)
{
	int result = n * n;
	return result;
}

int main(int argc, char **argv)
{
	int a = 3;
	int b = 4;
	int sum = 0;
	printf("Enter a number: ");
	scanf("%d", &a);
	sum = square(a) + square(b);
	printf("%d squared plus %d squared is %d\n", a, b, sum);
	sleep(1);
	return 0;
}
