/*
 * Holds one grid entry's path, shown name and type code, set together through SetParam.
 */
package jp.galrimex.lwlib;

/**
 * One entry of FileManager's grid: a folder, the folder-up entry or an image.
 */
public class FILE_PARAM
{
	String	Path;
	String	Name;
	int		Type;

	void SetParam(String path, String name, int size, int type)
	{
		Path = path;
		Name = name;
		Type = type;
	}
}
