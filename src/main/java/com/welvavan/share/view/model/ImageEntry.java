package com.welvavan.share.view.model;

/**
 * A gallery image from the media store: its id, file, folder and thumbnail id (0 when the store
 * has none), and whether it is picked for sending.
 */
public class ImageEntry
{
	private int id;
	private int thumbnailId;
	private String name;
	private String path;
	private String parentName;
	private long size;
	private long bucketId;
	private long createTime;
	private int orientation;
	private boolean select;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getThumbnailId()
	{
		return thumbnailId;
	}

	public void setThumbnailId(int thumbnailId)
	{
		this.thumbnailId = thumbnailId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	/** The name of the folder the image is in; images are grouped by it. */
	public String getFolder()
	{
		return parentName;
	}

	public String getFolderName()
	{
		return parentName;
	}

	public void setParentName(String parentName)
	{
		this.parentName = parentName;
	}

	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public void setBucketId(long bucketId)
	{
		this.bucketId = bucketId;
	}

	public void setCreateTime(long createTime)
	{
		this.createTime = createTime;
	}

	public void setOrientation(int orientation)
	{
		this.orientation = orientation;
	}

	public boolean isSelect()
	{
		return select;
	}

	public void setSelect(boolean select)
	{
		this.select = select;
	}

	/** The same media store image: same id and file. */
	public boolean equals(ImageEntry other)
	{
		return other != null && id == other.id && (path == null ? other.path == null : path.equals(other.path));
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ImageEntry && equals((ImageEntry) o);
	}

	@Override
	public int hashCode()
	{
		return 31 * id + (path == null ? 0 : path.hashCode());
	}
}
