/*
 * Supplies display text for the security settings, roles, role properties and secured-object
 * screens as a ListResourceBundle keyed by strings such as "RolesPanel_msg_title". The static
 * contents table holds every key/value pair, and getContents hands that table to
 * ListResourceBundle. ListResourceBundle reads the table on the first lookup and then answers
 * getString or getObject from its own map. A key that is absent here and from any parent bundle
 * makes getString throw MissingResourceException.
 */
package com.elratia.network.gui.explorer.security;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle falls back to this base-name class when no locale-suffixed variant
 * class is found, such as one ending in _fr, so its values are the default text.
 */
public class SecurityResources extends ListResourceBundle {

    /**
     * Each row is a {key, value} pair, and a null key or value makes ListResourceBundle throw
     * NullPointerException while loading. The array is created as String[][], so storing a
     * non-String element here would raise ArrayStoreException. Each "_mnemonic" key holds one
     * letter and pairs with the label key just above it. Under MessageFormat, "Couldn''t"
     * collapses to one apostrophe, and "{0}" takes the first argument: "No users found on {0}."
     * with "HOSTA" gives "No users found on HOSTA.". Fragments such as " from " keep their spaces
     * so they can be joined around other text.
     */
    private static final Object[][] contents = new String[][] { 
        // StandardMessages

        {"stdMsg_cancel", "Cancel"},
        {"stdMsg_cancel_mnemonic", "C"},
        {"stdMsg_ok", "OK"},
        {"stdMsg_ok_mnemonic", "O"},
        {"stdMsg_add", "Add..."},
        {"stdMsg_add_mnemonic", "A"},
        {"stdMsg_copy", "Copy..."},
        {"stdMsg_copy_mnemonic", "C"},
        {"stdMsg_edit", "Edit..."},
        {"stdMsg_edit_mnemonic", "E"},
        {"stdMsg_properties", "Properties..."},
        {"stdMsg_properties_mnemonic", "P"},
        {"stdMsg_remove", "Remove"},
        {"stdMsg_remove_mnemonic", "R"},
        {"stdMsg_sec_config_error", "Security Configuration Error"},
        {"stdMsg_warning", "Security Warning"},
        {"stdMsg_can_not_save", "Can not save"},
        {"stdMsg_host_no_longer_available", "The Host is no longer available."},

        // Security Center Tab

        {"SecurityCenter_msg_title", "Product Security Settings"},
        {"SecurityCenter_msg_secured_user_retrieve_error",
            "Could not get list of Secured Users"},
        {"SecurityCenter_msg_security_settings_load_error",
            "Couldn''t load security settings"},
        {"SecurityCenter_msg_security_settings_save_error",
            "Couldn''t save security settings"},
        {"SecurityCenter_msg_enable_security",
            "Enable Security"},

        // Roles Panel

        {"RolesPanel_text_title", "Secured Roles"},
        {"RolesPanel_msg_title", "Secured Roles"},
        {"RolesPanel_msg_col_role", "Role"},
        {"RolesPanel_msg_col_description", "Description"},
        {"RolesPanel_msg_no_users_found", "No users found on {0}."},
        {"RolesPanel_msg_confirm_role_delete", "Permanently delete the selected Role?"},
        {"RolesPanel_msg_error_getting_secured_roles",
            "Could not get list of Secured Roles."},
        {"RolesPanel_msg_error_getting_available_users",
            "Could not get list of available users from {0}."},
        {"RolesPanel_msg_error_deleting_role",
            "Could not delete the Secured Role."},
        {"RolesPanel_msg_error_deleting_users",
            "Could not delete all assigned User(s) for the Role."},
        {"RolesPanel_msg_error_deleting_sos",
            "Could not delete all Secured Objects for the Role."},
        {"RolesPanel_text_loading_profiles",
            "Loading current user profiles."},

        // Role Properties Dialog

        {"RolePropertiesDialog_msg_title", "Role Properties"},
        {"RolePropertiesDialog_msg_role", "Role:"},
        {"RolePropertiesDialog_msg_description", "Description:"},
        {"RolePropertiesDialog_msg_role_users", "Role Users"},
        {"RolePropertiesDialog_msg_available_user_profiles",
            "Available User Profiles:"},
        {"RolePropertiesDialog_msg_available_user_profiles_mnemonic", "V"},
        {"RolePropertiesDialog_msg_enrolled_user_profiles",
            "Enrolled User Profiles:"},
        {"RolePropertiesDialog_msg_enrolled_user_profiles_mnemonic", "N"},
        {"RolePropertiesDialog_msg_enroll", "Add >"},
        {"RolePropertiesDialog_msg_enroll_mnemonic", "A"},
        {"RolePropertiesDialog_msg_error_saving_role",
            "Could not save properties for SecuredRole"},
        {"RolePropertiesDialog_msg_error_getting_secured_users",
            "Could not get list of Secured Users"},
        {"RolePropertiesDialog_msg_error_saving_secured_users",
            "Could not save Secured User(s)"},
        {"RolePropertiesDialog_msg_error_saving_sos",
            "Could not save Secured Objects settings"},
        {"RolePropertiesDialog_msg_name_empty_error",
            "The name field cannot be empty"},
        {"RolePropertiesDialog_msg_description_empty_error",
            "The description field cannot be empty"},
        {"RolePropertiesDialog_text_manual_input",
            "Enter a User Profile:"},

        // Secured Objects Tab

        {"SecuredObjectsTab_msg_title", "Secured Objects"},
        {"SecuredObjectsTab_msg_access_rights", "Object Access Rights"},
        {"SecuredObjectsTab_msg_exclude", "Exclude"},
        {"SecuredObjectsTab_msg_exclude_mnemonic", "E"},
        {"SecuredObjectsTab_msg_change", "Change"},
        {"SecuredObjectsTab_msg_change_mnemonic", "H"},
        {"SecuredObjectsTab_msg_view_only", "View Only"},
        {"SecuredObjectsTab_msg_view_only_mnemonic", "V"},
        {"SecuredObjectsTab_msg_use", "Use"},
        {"SecuredObjectsTab_msg_use_mnemonic", "U"},
        {"SecuredObjectsTab_msg_error_getting_sos",
            "Could not get a list of Secured Objects"},

        // SecuredRoleDualListSelectorPanel
        {"SecuredRoleDualListSelectorPanel_text_this_role", "this role"},
        {"SecuredRoleDualListSelectorPanel_text_do_you_want_to_change", "Do you want to change "},
        {"SecuredRoleDualListSelectorPanel_text_from", " from "},
        {"SecuredRoleDualListSelectorPanel_text_to", " to "},
    };


    /**
     * ListResourceBundle calls this when it builds its lookup map, not on every getString. Rows
     * are put into that map in order, so a key appearing twice would keep the later value.
     */
    @Override
    protected Object[][] getContents() {
        // Returns the shared static array itself rather than a copy, so every instance of this
        // bundle reads the same rows.
        return contents;
    }
}
