/*
 * Holds a BeanManager and a FileManager behind plain getters and setters so one object can carry
 * both; nothing is created here, so each stays null until set.
 */
package de.torvivo.ipo.service;

import de.torvivo.ipo.resources.BeanManager;
import de.torvivo.ipo.resources.FileManager;

public class IpoInfrastructure
{
    BeanManager beanManager;
    FileManager fileManager;
    
    public FileManager getFileManager() {
        return fileManager;
    }
    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }
    public BeanManager getBeanManager() {
        return beanManager;
    }
    public void setBeanManager(BeanManager beanManager) {
        this.beanManager = beanManager;
    }
}
