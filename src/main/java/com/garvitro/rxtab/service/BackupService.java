/*
 * Declares a public class with no fields or methods.
 */
package com.garvitro.rxtab.service;

public class BackupService {
}
