/*
 * Picks a gif filename for a metadata object and icon size from its type and role, then loads that
 * file as a class resource. getIcon asks getImageFilename for the name and caches each new icon in
 * a static map under that name, so each distinct filename is built once. The private constructor
 * falls back to the 16-pixel default image when the chosen file is missing, and leaves the icon
 * without an image if that default is missing too.
 */
package com.ralnoro.console.plugins.inheritance.images;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Group;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.Workspace;

import java.awt.Toolkit;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Utility class to read icons for rendering in swing components with proper fallback to MetadataObject_16.gif
 *
 */
public class MetadataIcon extends ImageIcon {

    private static final long serialVersionUID = 1L;

    static final private String TRANSFORMATION = "Transformation";
    static final private String REPORT = "Report";
    static final private String INFORMATIONMAP = "InformationMap";
    static final private String CALCULATED_MEASURE = "CalculatedMeasure";
    static final private String STORED_PROCESS = "StoredProcess";
    static final private String FOLDER = "Folder";

    /**
     * Keyed by resolved filename, not by object, so objects of different types that resolve to the
     * same file share one icon instance.
     */
    static private Map images = new HashMap();

    static private final String DEFAULT_FILENAME = "MetadataObject";
    static private final String UNDER_LINE = "_";


    static private final String IMAGEFILE_EXTENSION = ".gif";

    /**
     * For example, a Tree at size 16 resolves to "Folder_16.gif"; the first call builds and stores
     * that icon, and later calls get the same instance back from the map.
     */
    public static Icon getIcon(CMetadata metadata, int size) {
        String filename = getImageFilename(metadata, size);

        if (images.containsKey(filename)) {
            return (Icon) images.get(filename);
        }
        MetadataIcon icon = new MetadataIcon(filename);
        images.put(filename, icon);
        return icon;


    }

    private static String getImageFilename(CMetadata metadata, int size) {
        try {
            String metaType = metadata.getCMetadataType();
            // Starts as "MetadataObject_<size>.gif" and stays so when a Transformation's role is
            // neither Report nor InformationMap, or when a TextStore or ClassifierMap fails its
            // role test.
            String imageFileName = DEFAULT_FILENAME + UNDER_LINE + size + IMAGEFILE_EXTENSION;

            // Only this branch tests the type string and then casts; the later branches test with
            // instanceof.
            if (metaType.equals(TRANSFORMATION)) {
                Transformation trans = (Transformation) metadata;
                if (trans.getTransformRole().equalsIgnoreCase(REPORT)) {
                    imageFileName = REPORT + UNDER_LINE + size + IMAGEFILE_EXTENSION;
                } else if (trans.getTransformRole().equalsIgnoreCase(INFORMATIONMAP)) {
                    imageFileName = INFORMATIONMAP + UNDER_LINE + size + IMAGEFILE_EXTENSION;
                }
            } else if (metadata instanceof Tree || metadata instanceof Group) {
                imageFileName = FOLDER + UNDER_LINE + size + IMAGEFILE_EXTENSION;
            } else if (metadata instanceof TextStore) {
                TextStore textStore = (TextStore) metadata;
                if (textStore.getTextRole().equalsIgnoreCase("Calculated Member")) {
                    String desc = textStore.getDesc();
                    // The dimension is the text before the first dot of the description, so
                    // "[Measures].[Profit]" gives "[Measures]"; a description with no dot is used
                    // whole.
                    String memberDimName = desc.indexOf('.') < 0 ? desc : desc.substring(0, desc.indexOf('.'));
                    if (memberDimName.equalsIgnoreCase("[Measures]")) {
                        imageFileName = CALCULATED_MEASURE + UNDER_LINE + size + IMAGEFILE_EXTENSION;
                    }
                }
            } else if (metadata instanceof ClassifierMap) {
                ClassifierMap map = (ClassifierMap) metadata;
                if (map.getTransformRole().equalsIgnoreCase(STORED_PROCESS)) {
                    imageFileName = STORED_PROCESS + UNDER_LINE + size + IMAGEFILE_EXTENSION;
                }
            } else {
                //default as type+size+extension
                imageFileName = metaType + UNDER_LINE + size + IMAGEFILE_EXTENSION;
            }
            return imageFileName;
        } catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
            // The remote error goes to the workspace handler, and the default filename is returned in
            // place of an image name.
            return DEFAULT_FILENAME + UNDER_LINE + size + IMAGEFILE_EXTENSION;
        }
    }

    /**
     * Constructor
     *
     * @param imageFileName the filename (short form) of the image to try to use as icon
     */
    private MetadataIcon(String imageFileName) {
        // A relative name passed to getResource resolves against this class's package, so the gif
        // files are looked up beside MetadataIcon.
        URL imageURL = getClass().getResource(imageFileName);
        if (imageURL != null) {
            // The description is the resource URL in text form, set alongside the image.
            setDescription(imageURL.toExternalForm());
            setImage(Toolkit.getDefaultToolkit().getImage(imageURL));
        } else { // can't find the coded icon; use the default
            // The fallback uses the 16-pixel default whatever size was asked for, so a missing
            // 32-pixel image shows as the 16-pixel default.
            String defaultImageFileName = DEFAULT_FILENAME + UNDER_LINE + "16" + IMAGEFILE_EXTENSION;
            imageURL = getClass().getResource(defaultImageFileName);
            if (imageURL != null) {
                setDescription(imageURL.toExternalForm());
                setImage(Toolkit.getDefaultToolkit().getImage(imageURL));
            }
        }

    }
}
