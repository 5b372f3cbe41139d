/* An MPI program in the stand-in engine's C subset: rank 0 sends, rank 1 receives. */
int main(int argc, char **argv)
{
	int rank = 0;
	int token = 7;
	MPI_Init(&argc, &argv);
	MPI_Comm_rank(MPI_COMM_WORLD, &rank);
	MPI_Send(&token, 1, MPI_INT, 1, 0, MPI_COMM_WORLD);
	MPI_Recv(&token, 1, MPI_INT, 0, 0, MPI_COMM_WORLD, 0);
	MPI_Finalize();
	return 0;
}
