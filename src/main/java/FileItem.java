/**
 * Wraps a path and keeps its file name: the text after the last '/', or failing that after the
 * last backslash, else the whole path. "src/a.c" gives "a.c", and toString shows the name.
 */
class FileItem {
	private String file;
	private String fullPath;

	public FileItem(String fullPath) {
		this.fullPath = fullPath;
		file = getFileFromPath();
	}

	public String getFileName() {
		return file;
	}

	public String getFullPath() {
		return fullPath;
	}

	private String getFileFromPath() {
		String path = fullPath;
		String name;
		int startIndex;
		int endIndex = path.lastIndexOf("/");

		if (endIndex == -1) {
			endIndex = path.lastIndexOf("\\");

			if (endIndex == -1) {
				startIndex = 0;
			} else {
				startIndex = endIndex + 1;
			}
		} else {
			startIndex = endIndex + 1;
		}

		name = path.substring(startIndex);

		return name;
	}

	@Override
	public String toString() {
		return file;
	}
}
