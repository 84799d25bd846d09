package net.sourceforge.belvavel.Files;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Makes a component accept files dropped from a file manager or another program, and hands them
 * to a listener. The component's children, including those added later, accept the drop too.
 */
public class FileDrop {

	/** Receives the files of each drop. */
	public interface Listener {
		public void filesDropped(File[] files);
	}

	private Listener myListener;

	// Accepts drags that carry files and refuses all others.
	private DropTargetAdapter myDropListener = new DropTargetAdapter() {
		@Override
		public void dragEnter(DropTargetDragEvent dtde) {
			if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				dtde.acceptDrag(DnDConstants.ACTION_COPY);
			} else {
				dtde.rejectDrag();
			}
		}

		@Override
		public void drop(DropTargetDropEvent dtde) {
			if (!dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				dtde.rejectDrop();
				return;
			}
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			try {
				List<?> files = (List<?>) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				myListener.filesDropped(files.toArray(new File[0]));
				dtde.dropComplete(true);
			} catch (UnsupportedFlavorException | IOException e) {
				dtde.dropComplete(false);
			}
		}
	};

	// New. The component and all it holds become drop targets.
	public FileDrop(Component c, Listener listener) {
		myListener = listener;
		makeDropTarget(c);
	}

	// A JList or JTable has a drop target of its own, which this one replaces.
	private void makeDropTarget(Component c) {
		new DropTarget(c, DnDConstants.ACTION_COPY_OR_MOVE, myDropListener, true);
		if (c instanceof Container) {
			Container container = (Container) c;
			container.addContainerListener(new ContainerAdapter() {
				@Override
				public void componentAdded(ContainerEvent e) {
					makeDropTarget(e.getChild());
				}
			});
			for (Component child : container.getComponents()) {
				makeDropTarget(child);
			}
		}
	}

}
//****************************************************************************
// End FileDrop.java
//****************************************************************************
